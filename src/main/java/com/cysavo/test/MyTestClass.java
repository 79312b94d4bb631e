/*
 * Prints the word false to standard output.
 */
package com.cysavo.test;

public class MyTestClass {
    public static void main(String[] args) {
        System.out.println("false");
    }
}
