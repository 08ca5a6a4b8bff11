// Stand-in for the Facebook SDK 3 com.facebook.android.Facebook, the SDK's older client object.
// The app only declares a field of this type and never calls it, so it has no members.
package com.facebook.android;

public class Facebook
{
}
