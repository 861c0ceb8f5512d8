/*
 * Carries the outcome of a check as three values fixed at construction, since the class has no
 * setters.
 */
package com.velrotor.reader.activityhelper;

/**
 * Validation response.
 * Holds whether a validation succeeded, together with a message and a reason.
 */
public class ValidationResponse
{
   private boolean validationSucceded;
   private String message;
   private String reason;

    /**
     * message and reason are stored as given, so either may be null; toString then prints
     * message='null' for a null message.
     */
    public ValidationResponse(boolean validationSucceded, String message, String reason)
    {
        this.validationSucceded = validationSucceded;
        this.message = message;
        this.reason = reason;
    }

    public boolean isValidationSucceded()
    {
        return validationSucceded;
    }

    public String getMessage()
    {
        return message;
    }

    public String getReason()
    {
        return reason;
    }

    @Override
    public String toString()
    {
        return "ValidationResponse{" +
                "validationSucceded=" + validationSucceded +
                ", message='" + message + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
