// Stand-in for the Baidu Frontia SDK's application base class (com.baidu.frontia.FrontiaApplication). The real
// class sets the SDK up in the app's process; the stand-in services need nothing, so it is a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
