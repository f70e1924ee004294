package com.vallenia.project.testauth;

/**
 * The saved content of a personal certification (mtx_user.php?m=authen_detail_content): name,
 * identity card number, the address of the uploaded card photo, telephone and mailbox.
 */
public class PersonalAuthBean {
    private String name;
    private String card;
    private String images;
    private String telephone;
    private String mailbox;

    public String getName() {
        return name;
    }

    public String getCard() {
        return card;
    }

    public String getImages() {
        return images;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getMailbox() {
        return mailbox;
    }
}
