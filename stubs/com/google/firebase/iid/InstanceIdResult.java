// Stand-in for Firebase instance id's InstanceIdResult (its servers can't be had here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
