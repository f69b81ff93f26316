package com.brarinex.connectadsdk.models;

/**
 * Where the ad leads when tapped, as the ad API answers it. Nothing reads its fields yet.
 */
public class Destination {
}
