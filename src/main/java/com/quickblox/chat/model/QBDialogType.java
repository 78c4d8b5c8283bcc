/*
 * Dialog kinds: PRIVATE goes to one user, the others to a room.
 */
package com.quickblox.chat.model;

public enum QBDialogType {
    PUBLIC_GROUP, GROUP, PRIVATE
}
