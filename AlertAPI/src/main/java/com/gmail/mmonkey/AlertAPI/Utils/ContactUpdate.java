/*
 * Names seven contact update kinds, three of them ignore-list view, add and delete.
 */
package com.gmail.mmonkey.AlertAPI.Utils;

public enum ContactUpdate {
    EMAIL_ADDRESS, PHONE_NUMBER, TERMS, PREFERENCE, IGNORE_LIST_VIEW, IGNORE_LIST_ADD, IGNORE_LIST_DEL
}
