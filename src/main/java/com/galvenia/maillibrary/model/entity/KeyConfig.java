/*
 * Holds the key-exchange and key-server addresses and ports as a single mail_keyconfig row mapped
 * by ORMLite. Each setting is a field with a plain getter and setter, and isUseExchange is a flag
 * kept beside the exchange server's SSL and non-SSL ports. No method checks a port range or a host
 * value.
 */
package com.galvenia.maillibrary.model.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite takes each column's name from its field name here, so renaming a field such as
 * x_exchange_server also renames the column that stored rows are read from.
 */
@DatabaseTable(tableName = "mail_keyconfig")
public class KeyConfig {
    /**
     * The database assigns this key when the row is inserted, so it stays 0 on an object that was
     * never saved.
     */
    @DatabaseField(generatedId = true)
    private int _id;//数据库中的唯一表示符
    @DatabaseField
    private String x_exchange_server;//扫码交换密钥地址
    @DatabaseField
    private int ssl_port;//扫码交换密钥ssl端口
    @DatabaseField
    private int http_port;//扫码交换密钥非ssl端口
    @DatabaseField
    private String default_ibc_server;//默认密钥服务器地址
    @DatabaseField
    private int default_ibc_port;//默认密钥服务器端口
    @DatabaseField
    private String ibc_server;//ibc密钥配置服务器地址
    @DatabaseField
    private int ibc_port;//ibc密钥配置服务器端口
    /**
     * The column default and the initializer agree on false, so a new object and a column given no
     * value both mean exchange is not used.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean isUseExchange = false;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getX_exchange_server() {
        return x_exchange_server;
    }

    public void setX_exchange_server(String x_exchange_server) {
        this.x_exchange_server = x_exchange_server;
    }

    public int getSsl_port() {
        return ssl_port;
    }

    public void setSsl_port(int ssl_port) {
        this.ssl_port = ssl_port;
    }

    public int getHttp_port() {
        return http_port;
    }

    public void setHttp_port(int http_port) {
        this.http_port = http_port;
    }

    public String getDefault_ibc_server() {
        return default_ibc_server;
    }

    public void setDefault_ibc_server(String default_ibc_server) {
        this.default_ibc_server = default_ibc_server;
    }

    public int getDefault_ibc_port() {
        return default_ibc_port;
    }

    public void setDefault_ibc_port(int default_ibc_port) {
        this.default_ibc_port = default_ibc_port;
    }

    public String getIbc_server() {
        return ibc_server;
    }

    public void setIbc_server(String ibc_server) {
        this.ibc_server = ibc_server;
    }

    public int getIbc_port() {
        return ibc_port;
    }

    public void setIbc_port(int ibc_port) {
        this.ibc_port = ibc_port;
    }

    public boolean isUseExchange() {
        return isUseExchange;
    }

    /**
     * The accessor names drop the "is" prefix of the field, while the column keeps the name
     * isUseExchange.
     */
    public void setUseExchange(boolean useExchange) {
        isUseExchange = useExchange;
    }

    @Override
    public String toString() {
        return "KeyConfig{" +
                "_id=" + _id +
                ", x_exchange_server='" + x_exchange_server + '\'' +
                ", ssl_port=" + ssl_port +
                ", http_port=" + http_port +
                ", default_ibc_server='" + default_ibc_server + '\'' +
                ", default_ibc_port=" + default_ibc_port +
                ", ibc_server='" + ibc_server + '\'' +
                ", ibc_port=" + ibc_port +
                ", isUseExchange=" + isUseExchange +
                '}';
    }
}
