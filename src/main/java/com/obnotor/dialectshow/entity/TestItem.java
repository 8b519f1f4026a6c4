package com.obnotor.dialectshow.entity;

/**
 * Item type of the community test list; the items are parsed as CommunityItem.
 */
public class TestItem {
}
