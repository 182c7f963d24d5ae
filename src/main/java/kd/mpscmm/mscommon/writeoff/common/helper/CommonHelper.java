package kd.mpscmm.mscommon.writeoff.common.helper;

import org.apache.commons.lang3.StringUtils;

import kd.bos.context.RequestContext;

public class CommonHelper {
    private static final String SYSTEM_USER_ID = "1";

    public static void setUserId() {
        RequestContext context = RequestContext.get();
        if (StringUtils.isBlank(context.getUserId())) {
            context.setUserId(SYSTEM_USER_ID);
        }
    }
}
