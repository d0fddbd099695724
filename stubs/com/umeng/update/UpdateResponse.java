// Stand-in for the Umeng update check result.
package com.umeng.update;

public class UpdateResponse {
}
