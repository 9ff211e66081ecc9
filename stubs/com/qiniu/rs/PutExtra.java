/* Stand-in for the cloud file store's client (not served anywhere reachable): upload options, none used. */
package com.qiniu.rs;

public class PutExtra {
}
