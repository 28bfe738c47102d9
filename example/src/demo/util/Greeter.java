/*
 * Builds greeting strings from a greeting fixed when the Greeter is made.
 */
package demo.util;

public class Greeter {

    private final String greeting;

    public Greeter(String greeting) {
        this.greeting = greeting;
    }

    public String greet(String name) {
        // For example, "Hello" and "world" give "Hello, world!"; a null part shows as "null".
        return greeting + ", " + name + "!";
    }
}
