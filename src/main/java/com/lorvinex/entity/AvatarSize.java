package com.lorvinex.entity;

/**
 * Avatar size limits of the config (in kb); the app reads none of them.
 */
public class AvatarSize {
}
