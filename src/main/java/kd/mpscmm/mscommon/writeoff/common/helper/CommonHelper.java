/*
 * Makes sure the current request context has a user, setting user id "1" only when the id is
 * blank.
 */
package kd.mpscmm.mscommon.writeoff.common.helper;

import org.apache.commons.lang3.StringUtils;

import kd.bos.context.RequestContext;

public class CommonHelper {
    public static void setUserId() {
        RequestContext context = RequestContext.get();
        if (StringUtils.isBlank(context.getUserId())) {
            context.setUserId("1");
        }
    }
}
