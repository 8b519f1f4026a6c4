package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A push setting of CooperSettingItem.
 */
public class MsgPushItem implements Serializable {
}
