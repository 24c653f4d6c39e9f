/*
 * Password masking that shows each hidden character as '*'. Each transformation wraps the source
 * text, so the masked length always follows the real text while no real character is ever
 * returned.
 */
package com.selnovo.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Hides typed characters as '*' instead of the platform's dots.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // A new wrapper is built around the source each time; no masked text is stored.
        return new AsteriskCharSequence(source);
    }

    /**
     * A live view of the source text: same length, every character '*'.
     */
    private static class AsteriskCharSequence implements CharSequence {
        private final CharSequence source;

        AsteriskCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            // Read from the source on every call, so text typed after wrapping is counted too.
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // The slice is taken from the source so its length stays right, and then masked again.
            return new AsteriskCharSequence(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(length());
            for (int i = 0; i < length(); i++) {
                builder.append('*');
            }
            return builder.toString();
        }
    }
}
