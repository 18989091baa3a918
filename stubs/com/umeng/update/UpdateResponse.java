// Stand-in for the Umeng update SDK's UpdateResponse, which no registry serves: a plain class
// with no members the app uses. The stand-in update service never produces one.
package com.umeng.update;

/**
 * Empty here; the SDK's UpdateResponse carries details of the new version, such as its update log.
 */
public class UpdateResponse {
}
