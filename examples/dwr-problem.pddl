; Road l1 - l2 - l3. Robot r2 blocks l2, so it must leave before r1 brings c1 there.
(define (problem dwr-move-c1)
  (:domain dwr)
  (:objects r1 r2 - robot l1 l2 l3 - location c1 - container)
  (:init
    (adjacent l1 l2) (adjacent l2 l1) (adjacent l2 l3) (adjacent l3 l2)
    (at r1 l1) (occupied l1) (unloaded r1)
    (at r2 l2) (occupied l2) (unloaded r2)
    (in c1 l1))
  (:goal (and (in c1 l2) (not (loaded r1 c1)))))
