package com.google.firebase.crashlytics.dwarf.line;

/** Raised when the parser encounters data that it cannot handle. */
public class DwarfParseException extends Exception {
    /**
     * Checked exception; the parser catches it, logs it and uses an empty range list.
     */
    public DwarfParseException() {
        super();
    }

    public DwarfParseException(String message) {
        super(message);
    }

    public DwarfParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DwarfParseException(Throwable cause) {
        super(cause);
    }
}
