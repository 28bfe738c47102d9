/*
 * Prints "Hello, world!", built by a Greeter holding the greeting "Hello".
 */
package demo;

import demo.util.Greeter;

public class Hello {

    public static void main(String[] args) {
        System.out.println(new Greeter("Hello").greet("world"));
    }
}
