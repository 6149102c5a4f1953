/*
 * Immutable outcome of reloading one module. It records success, the module name, a message and a
 * short exception summary. The failure factory condenses a Throwable into that summary, and the
 * command appends it to the message only when it is non-blank.
 */
package fr.welsatec.civcraft.api.models;

public class ReloadResult {

    private final boolean success;
    private final String module;
    private final String message;
    private final String exceptionSummary;

    public ReloadResult(boolean success, String module, String message, String exceptionSummary) {
        this.success = success;
        this.module = module;
        this.message = message;
        this.exceptionSummary = exceptionSummary;
    }

    public static ReloadResult success(String module, String message) {
        // A success always carries an empty summary, so the failure formatting in the command is
        // never used for it.
        return new ReloadResult(true, module, message, "");
    }

    public static ReloadResult failure(String module, String message, Throwable throwable) {
        // Stays empty for a null throwable. Otherwise it is the simple class name, plus the
        // message when that is non-blank: an IllegalStateException with message "boom" becomes
        // "IllegalStateException: boom", and one with a blank message becomes just
        // "IllegalStateException".
        String summary = "";
        if (throwable != null) {
            summary = throwable.getClass().getSimpleName();
            if (throwable.getMessage() != null && !throwable.getMessage().isBlank()) {
                summary += ": " + throwable.getMessage();
            }
        }
        return new ReloadResult(false, module, message, summary);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getModule() {
        return module;
    }

    public String getMessage() {
        return message;
    }

    public String getExceptionSummary() {
        return exceptionSummary;
    }
}
