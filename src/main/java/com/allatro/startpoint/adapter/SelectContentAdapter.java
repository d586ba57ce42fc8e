package com.allatro.startpoint.adapter;

/**
 * 只作为 rb_ManualVideo / rb_FamilyGuidance 中的字段类型使用
 */
public class SelectContentAdapter {

}
