// Stand-in for the ChatKit chat UI library (not to be had here): the writer of a message.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
