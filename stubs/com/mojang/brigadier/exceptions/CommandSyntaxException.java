// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (Mojang brigadier), not the real code.
package com.mojang.brigadier.exceptions;

/** A parse error, with the input and the cursor where it happened. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        // The whole input goes into the message; brigadier's shows a short context ending in
        // <--[HERE].
        super(message + " at position " + cursor + ": " + input);
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }
}
