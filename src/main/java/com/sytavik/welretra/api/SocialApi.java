package com.sytavik.welretra.api;

import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.protocol.model.RoleParam;
import com.sytavik.welretra.response.ApiResponse;

import f.c.k;
import f.c.o;

import io.b.n;

public interface SocialApi {
    @k(a = "actionid: 2")
    @o(a = "social")
    n<ApiResponse<Role>> fetchRole(@f.c.a_2 RoleParam roleParam);
}
