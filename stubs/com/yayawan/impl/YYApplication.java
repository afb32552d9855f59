// Stand-in for the game channel SDK's Application, which no registry serves: the SDK stand-in
// needs no process-wide setup.
package com.yayawan.impl;

import android.app.Application;

public class YYApplication extends Application {
}
