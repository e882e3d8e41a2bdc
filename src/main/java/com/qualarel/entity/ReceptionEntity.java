package com.qualarel.entity;

/**
 * 客服当天接待的粉丝数
 */
public class ReceptionEntity extends CustomEntity {
}
