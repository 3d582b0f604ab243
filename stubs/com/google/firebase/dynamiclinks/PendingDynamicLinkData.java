// Stand-in for Firebase's PendingDynamicLinkData (stubs/, see README): holds nothing the app reads.
package com.google.firebase.dynamiclinks;

public class PendingDynamicLinkData {
}
