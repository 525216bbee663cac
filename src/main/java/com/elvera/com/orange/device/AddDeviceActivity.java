package com.elvera.com.orange.device;

import com.elvera.com.orange.ui.common.BaseActivity;

public class AddDeviceActivity extends BaseActivity {
}
