// Stand-in for Facebook Audience Network's load error (an ad service, not rebuilt here).
package com.facebook.ads;

public class AdError {
}
