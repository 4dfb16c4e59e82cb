/*
 * Holds a user's name and id, with no behavior.
 */
package com.belvilio.callrec;

public class UserData {
    String userName;
    String userId;
}
