// Stands in for Google Mobile Ads' QueryInfo (com.google.android.gms.ads.query.QueryInfo), which is not
// served; only the type the app's ad loader names. Ads are a plain stand-in.
package com.google.android.gms.ads.query;

public class QueryInfo {
}
