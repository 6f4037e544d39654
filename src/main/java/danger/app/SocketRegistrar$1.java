/*
 * Empty final package-private class with no fields, methods or constructors.
 */
package danger.app;

final class SocketRegistrar$1 {}
