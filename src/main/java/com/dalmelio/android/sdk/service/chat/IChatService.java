/*
 * Contract for a chat service to report its chat type string.
 */
package com.dalmelio.android.sdk.service.chat;

public interface IChatService {
    String getChatType();
}
