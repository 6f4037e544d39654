/*
 * Declares an empty, final, package-private class with no members or behaviour.
 */
package danger.util;

final class Folder$1 {
}
