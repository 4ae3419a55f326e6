/*
 * Stand-in for the old AdMob SDK's AdRequest: a request that is never sent.
 */
package com.google.ads;

public class AdRequest {
}
