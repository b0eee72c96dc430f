package com.tallania.news.model;

/**
 * One line of a match ranking (Parser.parseRankList).
 */
public class MatchRank {
    public String country;
    public String image;
    public String player;
    public int rank;
    public String score;
}
