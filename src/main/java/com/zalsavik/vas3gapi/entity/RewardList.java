package com.zalsavik.vas3gapi.entity;

public class RewardList extends Result {
}
