/*
 * A global flag shared by HelloRequest's execute and apply.
 */
package hello;

public final class HelloState {

    /** True while a hello request is in flight. */
    public static boolean running;
}
