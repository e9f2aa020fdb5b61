/*
 * Callback interface that receives a Bundle through getCollections.
 */
package com.drarorel.cpad.interfaces;

import android.os.Bundle;

public interface CallBacks {
    public void getCollections(Bundle collectionsBundle);
}
