/*
 * Names the two contact channels, email message and text message, as constants.
 */
package com.gmail.mmonkey.AlertAPI.Utils;

public enum ContactMethod {
    EMAIL_MESSAGE, TEXT_MESSAGE
}
