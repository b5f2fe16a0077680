/*
 * Subclasses JPush's JCommonService unchanged, declaring no members of its own.
 */
package com.obnenia.autofm.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {}
