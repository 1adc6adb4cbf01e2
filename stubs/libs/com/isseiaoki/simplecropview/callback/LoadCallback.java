// Stand-in for SimpleCropView 1.1.4 (com.isseiaoki.simplecropview), which no registry here serves: only what MaskSnap calls.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
