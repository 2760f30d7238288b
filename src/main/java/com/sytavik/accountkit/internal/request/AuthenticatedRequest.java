/*
 * Makes sure a session exists before sending. When the kit has none, it runs InitRequest
 * synchronously and fails with code Integer.MIN_VALUE and the not-init message if that fails or
 * still leaves no session.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Result;

public class AuthenticatedRequest<T> extends AbstractRequest<T> {
    /**
     * Set at the start of run, before configure, so subclasses can read its cipher there.
     */
    protected Session session;

    protected AuthenticatedRequest(AccountState kit) {
        super(kit);
    }

    @Override
    public Result<T> run() {
        session = kit.getSession();

        if (session == null) {
            int code = new InitRequest(kit).run().code;

            // Not init
            if (code != 0) {
                return errorResult(Integer.MIN_VALUE, R.string.mena_accountkit_not_init, null);
            }

            session = kit.getSession();
            if (session == null) {
                return errorResult(Integer.MIN_VALUE, R.string.mena_accountkit_not_init, null);
            }
        }

        return super.run();
    }
}
