// Stand-in for the Alibaba push SDK's MsgService, the Service the app's push service extends.
package com.alibaba.sdk.android.push;

import android.app.Service;

public abstract class MsgService extends Service {
}
