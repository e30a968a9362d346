/*
 * One download record: database id, type and state codes, name, url, img and no.
 */
package pellaRix;

public class dbDownloadItem {


        public int DB_ID;
        public String item_type;
        public String db_type;
        public String name;
        public String url;
        public String img;
        public String no;

}
