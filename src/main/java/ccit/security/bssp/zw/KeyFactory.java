/*
 * Keeps a persistent pool of 1024-bit RSA key pairs in a jdbm B-tree named "newkey", keyed by
 * insertion index as text. getKey fills an absent pool with 100 pairs, then removes and returns
 * the highest-indexed entry. It adds 100 more once fewer than 10 remain. Because getKey closes and
 * nulls the shared record manager, the next getInstance call builds a new instance that reopens
 * it.
 */
package ccit.security.bssp.zw;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.bean.RSAKeyPair;
import ccit.security.bssp.ex.CrypException;

import java.io.IOException;
import java.util.Properties;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.btree.BTree;
import jdbm.helper.StringComparator;

/**
 * Pool of pre-generated RSA key pairs kept in a jdbm B-tree ("public;private", base64).
 */
public class KeyFactory {
    
    private static RecordManager recman = null;
    
    private static KeyFactory instance = null;
    
    /**
     * After any getKey the record manager is null, so this call then builds a new instance.
     */
    public static KeyFactory getInstance(){
        if(instance == null || recman == null){
            instance = new KeyFactory();
        }
        return instance;
    }
    private KeyFactory(){
        try {
            Properties props = new Properties();
            recman = RecordManagerFactory.createRecordManager("newkey", props);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads or creates the tree and appends num new pairs. IOException or CrypException is
     * printed, leaving the pool partly filled.
     */
    private void genKey(int num){
        BTree tree = null;
        try {
        
            long recid = 0;
            recid = recman.getNamedObject("newkey");
            if( recid != 0 )
                tree = BTree.load( recman, recid);
            else
            {
                
                tree = BTree.createInstance( recman, new StringComparator() );
                recman.setNamedObject("newkey", tree.getRecid());    
            }
        
            if(tree == null)
                tree = BTree.load( recman, recid);
            for(int i=0; i<num; i++){
                RSAKeyPair kp = CAUtility.generateRSAKeyPair(1024);
                String puk = new String(CAUtility.base64Encode(kp.getPubkey().getEncoded()));
                String prk = new String(CAUtility.base64Encode(kp.getPrikeyDERString()));
                // Keys run contiguously from "0" to size-1 because getKey removes only the last
                // one, so size() is the next free index. The true flag replaces any entry already
                // stored under that key.
                tree.insert(tree.size()+"", puk+";"+prk, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CrypException e) {
            e.printStackTrace();
        }
        finally { 
            if(tree!=null){
                tree = null;
               
            }
            // the record manager stays open; getKey closes it when done
        }
        
    }
    
    /**
     * Returns null after an IOException. The record manager is closed in every case, so this
     * instance cannot serve a second call.
     */
    public String getKey(){
        String res = null;
        BTree tree = null;
        try {
            long recid = recman.getNamedObject("newkey");
            if(recid == 0){
                genKey(100);
                recid = recman.getNamedObject("newkey");
            }
            tree = BTree.load( recman, recid);
            // take the entry with the highest index and remove it from the pool
            String k = (tree.size()-1)+"";
            res = tree.find(k).toString();
            tree.remove(k);
            // The refill runs after the removal: going from 10 to 9 entries inserts 100 more pairs
            // under keys "9" to "108".
            if(tree.size() < 10){
                genKey(100);
            }
            
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            
            if(tree != null){
                tree = null;
                
            }
            if (recman != null) {
                try {
                    recman.close();
                    recman = null;
                } catch (IOException e) {
                }
            }
            
        }
                
        return res;
    }
}
