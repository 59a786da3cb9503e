/*
 * Lists dialog dismissal modes; DEFAULT is the only one declared.
 */
package ui;

/**
 * How a dialog is dismissed.
 */
public class DismissOptions {

    public enum Mode { DEFAULT }
}
