// Stand-in for Google Play services' Scope (com.google.android.gms:play-services-base).
package com.google.android.gms.common.api;

public class Scope {
}
