/*
 * Holds two lists of strings, persona_card and institu_card, reached through plain getters and
 * setters that store and return the same reference with no checks.
 */
package com.vallenia.project.testauth;

import java.util.List;

public class AuthBannerBean {
    private List<String> persona_card;
    private List<String> institu_card;

    public List<String> getPersona_card() {
        return persona_card;
    }

    public void setPersona_card(List<String> persona_card) {
        this.persona_card = persona_card;
    }

    public List<String> getInstitu_card() {
        return institu_card;
    }

    public void setInstitu_card(List<String> institu_card) {
        this.institu_card = institu_card;
    }
}
