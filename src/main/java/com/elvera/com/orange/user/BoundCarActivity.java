package com.elvera.com.orange.user;

import com.elvera.com.orange.ui.common.BaseActivity;

public class BoundCarActivity extends BaseActivity {
}
