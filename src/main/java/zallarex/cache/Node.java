package zallarex.cache;

/**
 * A node of a parsed WHERE clause: a BoolExpr joining two subtrees, or a Leaf.
 */
abstract class Node {
    protected Node left, right;

    Node(Node left, Node right) {
        this.left = left;
        this.right = right;
    }

    /**
     * A copy of this subtree whose parameters are its own; subqueries are copied against root.
     */
    public abstract Node createCopy(SelectQuery root);

    /**
     * Points every leaf of this subtree at the query whose parameters it reads.
     */
    void bind(SelectQuery root) {
        left.bind(root);
        right.bind(root);
    }
}
