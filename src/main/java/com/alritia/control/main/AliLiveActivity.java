/*
 * Declares an activity with no members, so it only inherits BaseActivity's behaviour.
 */
package com.alritia.control.main;

import com.alritia.control.BaseActivity;

public class AliLiveActivity extends BaseActivity {

}
