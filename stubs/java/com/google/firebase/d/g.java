// Stand-in for Firebase's user-agent publisher interface (not served).
package com.google.firebase.d;

public interface g {
    String a();
}
