/*
 * Serializable short business record: id, address, two name fields and a QR code address.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

import java.io.Serializable;

public class Enterprise implements Serializable {
    public int enterpriseId;
    public String address;
    public String cateringEnterpriseName;
    public String enterpriseName;
    public String qrcodeAddress;
}
