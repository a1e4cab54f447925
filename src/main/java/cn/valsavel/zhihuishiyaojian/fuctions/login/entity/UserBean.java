package cn.valsavel.zhihuishiyaojian.fuctions.login.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The logged-in user, filled by fastjson from the login reply's "user" object and kept in the
 * local database. userId is the key (never generated), so saving the same user again updates it.
 */
@Table(name = "pp_user")
public class UserBean {
    @Column(name = "user_id", isId = true, autoGen = false)
    public String userId;
    @Column(name = "username")
    public String username;
    @Column(name = "full_name")
    public String fullName;
    @Column(name = "phone")
    public String phone;

}
