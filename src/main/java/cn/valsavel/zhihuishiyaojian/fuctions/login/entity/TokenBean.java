/*
 * Maps one row of the xUtils table pp_token, carrying an access token, refresh token, expiry,
 * token type and scope as public fields with no logic.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.login.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="pp_token")
public class TokenBean {
//id access_token refresh_token expires_in token_type  scope
    @Column(name="id",isId = true)
    public int id;
    @Column(name = "access_token")
    public String access_token;
    @Column(name = "refresh_token")
    public String refresh_token;
    @Column(name = "expires_in")
    public int expires_in;
    @Column(name = "token_type")
    public String token_type;
    @Column(name = "scope")
    public String scope;

}
