/*
 * Keeps the ResourceDatabase passed to its constructor and defines no other behavior.
 */
package danger.app;

final class ResourceDatabase$1
{
    final ResourceDatabase this$0;

    ResourceDatabase$1(ResourceDatabase database)
    {
        this.this$0 = database;
    }
}
